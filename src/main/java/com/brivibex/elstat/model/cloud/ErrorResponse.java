/*
 * Maps an error body from the server into an error code and a description.
 */
package com.brivibex.elstat.model.cloud;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

public class ErrorResponse {
    private String error;
    private String errorDescription;

    @JsonGetter("error")
    public String getError() { return error; }

    @JsonSetter("error")
    public void setError(String error) {
        this.error = error;
    }

    //Enable Deserialization for both attribute possibilities of the server
    @JsonGetter("error_description")
    public String getErrorDescription() { return errorDescription; }

    @JsonSetter("error_description")
    public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }

    /**
     * Writes the same field as error_description, so a body with both keys keeps whichever is read
     * last; serializing emits only error_description.
     */
    @JsonSetter("Message")
    public void setMessage(String errorDescription) { this.errorDescription = errorDescription; }
}
