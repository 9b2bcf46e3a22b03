/*
 * View contract a presenter fills with either live events or category programs; failures arrive
 * through the inherited ErrorCallback methods.
 */
package com.garlavo.speedway.ui.callback2

import com.garlavo.services.response.NLSCategoryProgramsResponse
import com.garlavo.services.response.NLSLiveEventsResponse

interface ProgramsView : ErrorCallback {

    fun showLiveEvents(response: NLSLiveEventsResponse)

    fun showCategoryPrograms(responseCategoryPrograms: NLSCategoryProgramsResponse)
}
