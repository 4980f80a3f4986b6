// Stand-in for the Umeng update SDK (update service): details of an available update; this stand-in never has one.
package com.umeng.update;

public class UpdateResponse {
}
