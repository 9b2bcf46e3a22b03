/*
 * Response for a language change; it adds nothing to the base response.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;

public class NLSLanguageChangeResponse extends ServiceResponse {

}
