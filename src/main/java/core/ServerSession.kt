package core

import app.api.HttpCallback

/**
 * One download: the url to fetch and the listener that gets the response or the failure.
 */
class ServerSession(val url: String, val listener: HttpCallback)
