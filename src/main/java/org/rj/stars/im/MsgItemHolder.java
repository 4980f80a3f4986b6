package org.rj.stars.im;

/**
 * Base class for row holders. position is reset on every bind, so it names the row a recycled view
 * currently shows.
 */
public class MsgItemHolder {

    /**adapte holder 保存下标*/
    public int position;
}
