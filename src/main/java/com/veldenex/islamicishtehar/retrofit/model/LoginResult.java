/*
 * Wraps the single result object of a login response, which Gson fills from the key result.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResult implements Serializable {

@SerializedName("result")
@Expose
private LoginResultData result;
/**
 * Java serialization of this wrapper succeeds only if LoginResultData is itself Serializable;
 * otherwise it throws NotSerializableException.
 */
private final static long serialVersionUID = -5322216056664649765L;

public LoginResultData getResult() {
return result;
}

public void setResult(LoginResultData result) {
this.result = result;
}

}
