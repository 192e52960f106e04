package com.sun.rave.project;

/**
 * Class used to indicate that the user did something that caused the op to
 * cancel. I.e. hitting cancel button, NO on question dialog, selecting Existing
 * project when you want a new one.
 *
 */
public class UserCancelledException extends Exception {

    /**
     * A checked exception: callers must catch or declare it when the user cancels.
     */
    public UserCancelledException() {
        super();
    }

    public UserCancelledException(String m) {
        super(m);
    }
}
