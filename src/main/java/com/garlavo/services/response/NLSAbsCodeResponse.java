/*
 * Abstract base for replies whose outcome is judged from the reply code; each subclass decides
 * which code means success and which message key group explains the code.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;

public abstract class NLSAbsCodeResponse extends ServiceResponse {

    public abstract boolean isSuccess();

    public abstract String getResultMsg();

}
