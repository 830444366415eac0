package com.fennora.sdk.utils;

import com.fennora.sdk.model.SENError;

/**
 * Builds the SENError objects handed to the listeners; codes come from SENError.
 */
public class ErrorBuilder {

    public static SENError buildGeneralError(String message) {
        return new SENError(SENError.ERROR_CODE_GENERIC, message);
    }

    public static SENError buildInvalidPlacementError(String message) {
        return new SENError(SENError.ERROR_INVALID_PLACEMENT, message);
    }

    public static SENError buildInShowError(String message) {
        return new SENError(SENError.ERROR_CODE_GENERIC, message);
    }

    public static SENError buildAdUnitError(String message, String adUnit) {
        return new SENError(SENError.ERROR_CODE_INIT_FAILED, adUnit + " - " + message);
    }

    public static SENError buildNotAvailableError(String adUnit) {
        return new SENError(SENError.ERROR_RESOURE_NO_AVAILABLE, adUnit + " - no ads available to show");
    }

    public static SENError buildNullArgumentError(String message) {
        return new SENError(SENError.ERROR_INVALID_PARAMS, message);
    }

    public static SENError buildShownOnceError(String message) {
        return new SENError(SENError.ERROR_PLACEMENT_DEMONSTRATED, message);
    }

    public static SENError buildNoFillError(String placementId) {
        return new SENError(SENError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show for placement " + placementId);
    }

    public static SENError buildConfigError(String token, String requestType) {
        SenLogger.d("ErrorBuilder", "using cached configuration " + requestType);
        return new SENError(SENError.ERROR_CODE_USING_CACHED_CONFIGURATION, "Using cached configuration " + requestType);
    }

    public static SENError buildInvalidParamError(String name, Object value, String reason) {
        // the value is not put in the message: for the app key it is the key itself
        return new SENError(SENError.ERROR_INVALID_PARAMS, "Invalid " + name + " - " + reason);
    }

    public static SENError networkUnavailable(String adUnit) {
        return new SENError(SENError.ERROR_NO_INTERNET_CONNECTION, adUnit + " - no internet connection");
    }
}
