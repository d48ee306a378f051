/*
 * Groups a device id, channel id and stream type as mutable strings.
 */
package com.lanrolor.holosens.net

class ChannelsBean(var device_id: String, var channel_id: String, var stream_type: String)
