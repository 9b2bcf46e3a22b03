/*
 * Drives the inherited video layout through the fragment lifecycle: resume on start, pause on
 * pause only when reset() returns true, and stop on stop.
 */
package com.garlavo.speedway.ui.fragment

open class SWVideoBaseFragment : SWBaseFragment() {
    override fun onStart() {
        super.onStart()
        videoLayout?.resumeVideo()
    }

    override fun onPause() {
        if (videoLayout?.reset() == true) {
            videoLayout?.pauseVideo()
        }
        super.onPause()
    }

    override fun onStop() {
        videoLayout?.stopVideo()
        super.onStop()
    }
}
