package core.serve.client

import core.common.client.AidlClient

/**
 * The service's table of registered clients: the same thing as AidlClient.
 */
typealias IAidlClientExecutor<E> = AidlClient<E>
