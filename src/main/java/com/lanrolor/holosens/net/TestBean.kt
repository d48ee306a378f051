/*
 * Holds a list of ChannelsBean entries in its channels property.
 */
package com.lanrolor.holosens.net

class TestBean(val channels: List<ChannelsBean>)
