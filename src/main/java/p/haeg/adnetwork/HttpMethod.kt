/*
 * HttpRequestTask sends a constant's name as the HTTP request method.
 */
package p.haeg.adnetwork

enum class HttpMethod {
    GET,
    POST
}
