// Stand-in for Mob's SMSSDK (SMS sign-in service): receives the outcome of an SMS verification.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
