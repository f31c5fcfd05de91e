package appinfo

/**
 * The host app's version name, looked up once per process by setup; "none" when the lookup failed.
 */
var appVersionName: String? = null
