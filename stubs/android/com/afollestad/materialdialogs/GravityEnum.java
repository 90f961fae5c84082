// Stand-in for material-dialogs (com.afollestad:material-dialogs), whose served builds need the old
// support libraries: the members the app calls, on a plain android.app.Dialog.
package com.afollestad.materialdialogs;

public enum GravityEnum {
    START, CENTER, END
}
