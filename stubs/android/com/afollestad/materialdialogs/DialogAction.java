// Stand-in for material-dialogs (com.afollestad:material-dialogs): which button was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * There is no NEUTRAL here, unlike material-dialogs.
     */
    POSITIVE, NEGATIVE
}
