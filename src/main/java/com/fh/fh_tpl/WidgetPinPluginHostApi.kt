package com.fh.fh_tpl

/** Host API that the Flutter side calls through Pigeon. */
interface WidgetPinPluginHostApi {
    fun isPinWidgetSupported(): Boolean
    fun requestPinWidget(providerName: String, configId: String, callback: (Result<Boolean>) -> Unit)
}
