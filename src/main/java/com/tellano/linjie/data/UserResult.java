package com.tellano.linjie.data;

/**
 * Reply of user/login.
 */
public class UserResult {
    public int ret;
    /**
     * The login reply's content is the user itself.
     */
    public UserData content;
}
