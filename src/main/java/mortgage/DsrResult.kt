package mortgage

/**
 * Gson target of the StressedDSRResult and DebtServicingRatioResult objects; callers only pass it on.
 */
class DsrResult
