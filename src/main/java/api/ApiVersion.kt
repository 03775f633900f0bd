package api

/** The server API generation a request is meant for (RequestSender.sendRequest). */
enum class ApiVersion {
    Old
}
