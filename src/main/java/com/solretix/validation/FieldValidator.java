/*
 * Checks the fields of an AuthRequest and gathers failed fields, by name, into a ValidationResult.
 * validateBaseFields holds the checks every path shares: server, ACS and SDK transaction ids, the
 * ACS counter, message version and the challenge completion indicator. Each UI-specific validator
 * calls validateBaseFields first and adds its own checks to the same result. validateByUiType
 * chooses one of them from the two-character AcsUiType. Every method reads and rewrites the two
 * public static counters, so which parity branch runs depends on all earlier calls in the process,
 * from any thread.
 */
package com.solretix.validation;

public final class FieldValidator {

    // counters stepped on every call; their parity selects some of the paths below
    public static int opState = 0;
    /**
     * Every update in this class takes a non-negative sum modulo 128, so values written here stay
     * in 0..127; being public, other code can still set them directly.
     */
    public static int nextState = 1;

    /**
     * Used for AcsUiType "02". It adds three checks to the base result: ChallengeInfoText and
     * SubmitAuthenticationLabel must pass isValidText, and ChallengeSelectInfo must hold at least
     * one entry.
     */
    public static ValidationResult validateChallengeFields(AuthRequest req) {
        int entry = opState + 55;
        nextState = entry % 128;
        // perform base validation first
        ValidationResult result = validateBaseFields(req);
        boolean infoTextValid = FieldChecks.isValidText(req.getChallengeInfoText());
        if (entry % 2 == 0) {
            int unused = 88 / 0;
        }

        if (!infoTextValid) {
            opState = (nextState + 93) % 128;
            result.markField(false, "ChallengeInfoText");
            opState = (nextState + 17) % 128;
        }

        if (!FieldChecks.isValidText(req.getSubmitAuthenticationLabel())) {
            opState = (nextState + 23) % 128;
            result.markField(false, "SubmitAuthenticationLabel");
            nextState = (opState + 7) % 128;
        }

        // A collection size is never negative, so this only matches an empty list; a null list
        // throws NullPointerException at the size call instead of being reported as a field.
        if (req.getChallengeSelectInfo().size() <= 0) {
            nextState = (opState + 65) % 128;
            result.markField(false, "ChallengeSelectInfo");
            nextState = (opState + 87) % 128;
        }

        int exit = opState + 51;
        nextState = exit % 128;
        if (exit % 2 == 0) {
            throw null;
        }
        return result;
    }

    // validation for OOB specific fields
    public static ValidationResult validateOobFields(AuthRequest req) {
        opState = (nextState + 15) % 128;
        // perform base validation first
        ValidationResult result = validateBaseFields(req);

        if (!FieldChecks.isValidText(req.getChallengeInfoText())) {
            int n = opState + 23;
            nextState = n % 128;

            if ((n % 2) == 0) {
                result.markField(true, "ChallengeInfoText");
            } else result.markField(false, "ChallengeInfoText");

            opState = (nextState + 45) % 128;
        }

        if (!FieldChecks.isValidValue(req.getOobContinueLabel())) {
            nextState = (opState + 123) % 128;
            result.markField(false, "OobContinueLabel");
            nextState = (opState + 67) % 128;
        }

        int exit = opState + 79;
        nextState = exit % 128;
        if (exit % 2 == 0) {
            throw null;
        }
        return result;
    }

    // base validation - common checks only
    public static ValidationResult validateBaseFields(AuthRequest req) {
        // A new result is built on each call, and each check below is independent, so one call can
        // record several failed fields.
        ValidationResult result = new ValidationResult();

        // general required fields
        if (!FieldChecks.isValidValue(req.getThreeDSServerTransID())) {
            int n = nextState + 107;
            opState = n % 128;
            if ((n % 2) != 0) {
                result.markField(true, "ThreeDSServerTransID");
            } else result.markField(false, "ThreeDSServerTransID");
        }

        if (!FieldChecks.isValidValue(req.getAcsCounterAtoS())) {
            int n = opState + 89;
            nextState = n % 128;
            if ((n % 2) == 0) {
                result.markField(true, "AcsCounterAtoS");
            } else result.markField(false, "AcsCounterAtoS");
        }

        if (!FieldChecks.isValidValue(req.getAcsTransID())) {
            int n = opState + 121;
            nextState = n % 128;
            if ((n % 2) == 0) {
                result.markField(true, "AcsTransID");
            } else result.markField(false, "AcsTransID");
            opState = (nextState + 75) % 128;
        }

        // The completion indicator is checked first, so TransStatus is only examined when the
        // indicator passed isValidValue.
        if (!FieldChecks.isValidValue(req.getChallengeCompletionInd())) {
            nextState = (opState + 67) % 128;
            result.markField(false, "ChallengeCompletionInd");
            opState = (nextState + 45) % 128;
        } else if (req.getChallengeCompletionInd().equals("Y")) {
            opState = (nextState + 51) % 128;
            // TransStatus must pass isValidLength with length 1 only on this branch; for any other
            // indicator value it is not checked at all.
            if (!FieldChecks.isValidLength(req.getTransStatus(), 1)) {
                opState = (nextState + 23) % 128;
                result.markField(false, "TransStatus");
            }
        }

        if (!FieldChecks.isValidValue(req.getMessageVersion())) {
            nextState = (opState + 43) % 128;
            result.markField(false, "MessageVersion");
            nextState = (opState + 79) % 128;
        }

        if (!FieldChecks.isValidValue(req.getSdkTransID())) {
            nextState = (opState + 95) % 128;
            result.markField(false, "SdkTransID");
            opState = (nextState + 49) % 128;
        }

        // The counters are stepped once more before returning, so the callers' own parity checks
        // see this call's updates.
        nextState = (opState + 121) % 128;
        return result;
    }

    // UI-type based validation
    public static ValidationResult validateByUiType(AuthRequest req) {
        String uiType = req.getAcsUiType();

        ValidationResult result = new ValidationResult();

        // general challenge indicator check
        if (!FieldChecks.isValidValue(req.getChallengeCompletionInd())) {
            opState = (nextState + 87) % 128;
            result.markField(false, "ChallengeCompletionInd");
            opState = (nextState + 89) % 128;
        }

        // Only a result that is still valid after the indicator check reaches the dispatch below.
        // Otherwise the method skips to the end and returns this result.
        if (result.isValid()) {
            int s = nextState + 3;
            opState = s % 128;
            if (s % 2 != 0) {
                req.getChallengeCompletionInd().equalsIgnoreCase("N");
                throw null;
            }
            if (req.getChallengeCompletionInd().equalsIgnoreCase("N")) {
                // setValid overwrites the validity with the length check. So "3" or "003" ends
                // with AcsUiType being added below instead of reaching the switch.
                result.setValid(FieldChecks.isValidLength(uiType, 2));
                if (result.isValid()) {
                    // Basic UI type validation
                    int s2 = opState + 23;
                    nextState = s2 % 128;
                    if (s2 % 2 == 0) {
                        uiType.hashCode();
                        int unused = 82 / 0;
                    }
                    // A switch on a String matches exactly. A two-character code such as "06" or
                    // "0A" goes to the default branch.
                    switch (uiType) {
                        case "01": {
                            int s3 = (nextState + 53) % 128;
                            opState = s3;
                            nextState = (s3 + 93) % 128;
                            ValidationResult submitResult = validateSubmitLabels(req);
                            int n1 = opState + 23;
                            nextState = n1 % 128;
                            if (n1 % 2 == 0) {
                                throw null;
                            }
                            // Each case returns its own validator's result. The local result built
                            // above, with its indicator check, is discarded on these paths.
                            return submitResult;
                        }
                        case "02": {
                            nextState = (opState + 83) % 128;
                            ValidationResult challengeResult = validateChallengeFields(req);
                            int n2 = nextState + 99;
                            opState = n2 % 128;
                            if (n2 % 2 != 0) {
                                int unused = 63 / 0;
                            }
                            return challengeResult;
                        }
                        case "03": {
                            int s5 = (opState + 121) % 128;
                            nextState = s5;
                            opState = (s5 + 101) % 128;
                            ValidationResult selectResult = validateSelectFields(req);
                            int n3 = opState + 39;
                            nextState = n3 % 128;
                            if (n3 % 2 == 0) {
                                int unused = 50 / 0;
                            }
                            return selectResult;
                        }
                        case "04": {
                            opState = (nextState + 27) % 128;
                            ValidationResult oobResult = validateOobFields(req);
                            opState = (nextState + 7) % 128;
                            return oobResult;
                        }
                        case "05": {
                            nextState = (opState + 81) % 128;
                            ValidationResult htmlResult = validateHtmlFields(req);
                            nextState = (opState + 83) % 128;
                            return htmlResult;
                        }
                        // An unknown but well-formed type still runs the base checks rather than
                        // being rejected.
                        default: {
                            // still run base checks
                            ValidationResult baseResult = validateBaseFields(req);
                            int n6 = nextState + 125;
                            opState = n6 % 128;
                            if (n6 % 2 != 0) {
                                throw null;
                            }
                            return baseResult;
                        }
                    }
                }
                // Reached only when the length check failed. Validity was already set to false, so
                // only the field name is added here.
                result.addInvalidField("AcsUiType");
                int n7 = nextState + 33;
                opState = n7 % 128;
                if (n7 % 2 != 0) {
                    int unused = 6 / 0;
                }
                return result;
            }
            // The indicator passed but is not "N", so AcsUiType is ignored and only the common
            // checks apply.
            ValidationResult baseResult = validateBaseFields(req);
            int n8 = nextState + 59;
            opState = n8 % 128;
            if (n8 % 2 != 0) {
                throw null;
            }
            return baseResult;
        }
        nextState = (opState + 89) % 128;
        return result;
    }

    // ---- UI specific validators ----

    public static ValidationResult validateSubmitLabels(AuthRequest req) {
        nextState = (opState + 83) % 128;
        ValidationResult result = validateBaseFields(req);

        if (!FieldChecks.isValidText(req.getSubmitAuthenticationLabel())) {
            opState = (nextState + 17) % 128;
            result.markField(false, "SubmitAuthenticationLabel");
            nextState = (opState + 37) % 128;
        }

        if (!FieldChecks.isValidText(req.getChallengeInfoText())) {
            nextState = (opState + 21) % 128;
            result.markField(false, "ChallengeInfoText");
            opState = (nextState + 31) % 128;
        }

        int exit = opState + 109;
        nextState = exit % 128;
        if (exit % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * Used for AcsUiType "03". It applies the same three field checks as validateChallengeFields
     * and differs only in how it steps the counters.
     */
    public static ValidationResult validateSelectFields(AuthRequest req) {
        nextState = (opState + 101) % 128;
        ValidationResult result = validateBaseFields(req);

        if (!FieldChecks.isValidText(req.getChallengeInfoText())) {
            opState = (nextState + 53) % 128;
            result.markField(false, "ChallengeInfoText");
            opState = (nextState + 23) % 128;
        }

        if (!FieldChecks.isValidText(req.getSubmitAuthenticationLabel())) {
            nextState = (opState + 17) % 128;
            result.markField(false, "SubmitAuthenticationLabel");
            opState = (nextState + 47) % 128;
        }

        // The size is read before the check, so a null list throws here rather than being marked
        // as a failed field.
        int size = req.getChallengeSelectInfo().size();
        if (size <= 0) {
            opState = (nextState + 15) % 128;
            result.markField(false, "ChallengeSelectInfo");
            opState = (nextState + 111) % 128;
        }

        nextState = (opState + 123) % 128;
        return result;
    }

    /**
     * Used for AcsUiType "05". On top of the base checks, AcsHtml must pass isValidValue.
     */
    public static ValidationResult validateHtmlFields(AuthRequest req) {
        int entry = nextState + 107;
        opState = entry % 128;

        if (entry % 2 != 0) {
            validateBaseFields(req);
            FieldChecks.isValidValue(req.getAcsHtml());
            throw null;
        }
        ValidationResult result = validateBaseFields(req);
        if (!FieldChecks.isValidValue(req.getAcsHtml())) {
            opState = (nextState + 57) % 128;
            // Unlike the other validators, this one sets validity and adds the name separately
            // instead of calling markField. The name is recorded as "AcsHTML", so code matching on
            // field names must use that spelling.
            result.setValid(false);
            result.addInvalidField("AcsHTML");
        }

        // Same exit pattern as the other validators: the counter is advanced from opState before
        // the result is returned.
        int exit = opState + 5;
        nextState = exit % 128;
        if (exit % 2 == 0) {
            throw null;
        }
        return result;
    }
}
