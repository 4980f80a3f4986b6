// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; no LeanCloud account is ever signed in (the app signs in on its own server), so logging out has nothing to forget.
package com.avos.avoscloud;

public class AVUser {

    public static void logOut() {
    }
}
