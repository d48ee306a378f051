/*
 * JSON envelope for packets sent and received over the web socket.
 */
package core.serve.ws

class DataPacket(
        val ask: Int,
        val code: Int?,
        val data: String?,
        val codeMsg: String?)
