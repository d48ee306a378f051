/*
 * Holds a live-URL reply: a failure count, one entry per live URL and one per P2P connection. Each
 * entry carries its own code and msg result. P2P entries also list nodes with ports and addresses.
 * Every field defaults to null or zero, so an absent value stays null.
 */
package com.dratelor.jvplay.vo

class GetLiveUrlResponse {

    var failNum = 0
    var live_urls: List<LiveUrlsBean>? = null
    var p2p_connections: List<P2pConnectionsBean>? = null

    class LiveUrlsBean {
        var live_url: String? = null
        var device_id: String? = null
        var channel_id: String? = null
        var result: ResultBeanX? = null

        class ResultBeanX {
            var code: String? = null
            var msg: String? = null
        }
    }

    class P2pConnectionsBean {
        var device_id: String? = null
        var token: String? = null
        var result: ResultBean? = null
        var device_state: String? = null
        var p2p_nodes: List<P2pNodesBean>? = null

        class ResultBean {
            var code: String? = null
            var msg: String? = null
        }

        class P2pNodesBean {
            var node_type: String? = null
            var address_type: String? = null
            var tcp_port = 0
            var udp_port = 0
            var address: List<String>? = null
        }
    }
}
