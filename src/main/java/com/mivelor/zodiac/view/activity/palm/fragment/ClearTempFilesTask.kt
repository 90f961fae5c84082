package com.mivelor.zodiac.view.activity.palm.fragment

import unnamed.PhotoUtils

/**
 * Passed as a callback to prepareUpload, run when it invokes it.
 */
internal object ClearTempFilesTask : () -> Unit {

    override fun invoke() {
        clearTempFiles()
    }

    fun clearTempFiles() {
        PhotoUtils.uploadPending()
    }

}
