package com.lanrolor.holosens.webkit

import core.serve.client.MessageClient

/**
 * 获取消息服务的WebSocket token，为空时返回空字符串
 * **/
suspend fun JavaScriptBridge.fetchImToken() = MessageClient.getWebSocketToken().orEmpty()
