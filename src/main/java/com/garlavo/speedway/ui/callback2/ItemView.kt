/*
 * View contract for a single program screen, extending ErrorCallback; every display method
 * receives an error, program or message plus an isRequest flag.
 */
package com.garlavo.speedway.ui.callback2

import com.android.volley.VolleyError
import com.garlavo.services.bean.NLSProgram

interface ItemView : ErrorCallback {

    fun showError(volleyError: VolleyError?, isRequest: Boolean)

    fun showProgram(program: NLSProgram?, isRequest: Boolean)

    fun showMessage(message: String?, isRequest: Boolean)
}
