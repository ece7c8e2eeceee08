/*
 * Runs a loopback HTTP proxy that chooses, per host and from a list of regex patterns, whether to
 * tunnel through an upstream proxy or to connect straight to the destination. start binds the
 * listening socket and launches an accept loop on a supervisor scope. Each accepted client is
 * parsed by readHttpRequest and passed either to handleConnect, which relays a tunnel both ways,
 * or to handleHttp, which forwards a single exchange. Direct routes share a DNS cache and a pool
 * of idle sockets per host:port, and every outgoing socket is recorded so resetConnections can
 * close it on stop or when the default network appears or is lost. stop cancels the scope and
 * releases all of this state.
 */
package com.ralsavik.toolbox.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.VpnService
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Local HTTP Proxy Server with PAC logic baked in
 *
 * Runs on 127.0.0.1:18118
 * - CONNECT tunneling for HTTPS
 * - HTTP forwarding for HTTP requests
 * - PAC patterns can be replaced via updatePacPatterns()
 *
 * Tunnels through external proxy for PROXY hosts,
 * connects directly for DIRECT hosts.
 *
 * All outgoing sockets are passed to VpnService.protect() so they
 * bypass the VPN interface.
 */
class LocalHttpProxyServer(
    private val vpnService: VpnService,
    private val pacProxyManager: PacProxyManager,
    private val externalProxyHost: String,
    private val externalProxyPort: Int,
    private val networkLogRepository: NetworkLogRepository? = null
) {

    /**
     * Timeouts are in milliseconds. CONNECT_TIMEOUT bounds each connect to the upstream proxy,
     * DIRECT_CONNECT_TIMEOUT bounds each per-address direct connect, and SO_TIMEOUT bounds every
     * read on outgoing sockets.
     */
    companion object {
        const val LOCAL_PORT = 18118
        private const val TAG = "LocalHttpProxy"
        private const val CONNECT_TIMEOUT = 20000
        private const val DIRECT_CONNECT_TIMEOUT = 8000
        private const val SO_TIMEOUT = 60000  // 60秒
        /**
         * Pause between resolved addresses in connectDirect, applied only when a host has more
         * than one address.
         */
        private const val DIRECT_RETRY_DELAY_MS = 100L
        private const val PROXY_RETRY_DELAY_MS = 200L
        /**
         * Number of connect attempts per request on proxied routes; direct routes get one attempt,
         * because connectDirect already walks every resolved address.
         */
        private const val MAX_RETRIES = 2
        private const val BUFFER_SIZE = 32768
        /**
         * Successful lookups are reused for five minutes and failed ones for thirty seconds, so an
         * unreachable name is retried sooner.
         */
        private const val DNS_CACHE_TTL_MS = 300000L
        private const val DNS_NEGATIVE_CACHE_TTL_MS = 30000L
        /**
         * Pooled sockets idle longer than KEEP_ALIVE_TTL_MS are discarded on acquire; each
         * host:port deque holds at most MAX_POOL_SIZE sockets.
         */
        private const val KEEP_ALIVE_TTL_MS = 120000L
        private const val MAX_POOL_SIZE = 8
    }

    /**
     * Set by start and cleared by stop; isRunning is also read by the accept loop on an IO thread.
     */
    private var serverSocket: ServerSocket? = null
    private var scope: CoroutineScope? = null
    private var isRunning = false

    // Baked PAC patterns
    var domainPatterns: List<Regex> = emptyList()
        /**
         * Replaced wholesale by start and updatePacPatterns; each request reads the current list
         * once when it picks its route.
         */
        private set
    /**
     * Keyed by host name. Negative entries hold an empty list.
     */
    private val dnsCache = ConcurrentHashMap<String, DnsCacheEntry>()
    /**
     * Keyed by poolKey. Each deque is guarded by synchronizing on the deque itself, and the oldest
     * socket sits at the front.
     */
    private val connectionPool = ConcurrentHashMap<String, ArrayDeque<PooledSocket>>()
    /**
     * Concurrent set of every outgoing socket not yet passed to closeSocket, so resetConnections
     * can close connections that are still in use.
     */
    private val trackedSockets = Collections.newSetFromMap(ConcurrentHashMap<Socket, Boolean>())
    /**
     * Both are non-null only while a default-network callback is registered.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * resolvedAt is wall-clock milliseconds. isNegative selects the shorter TTL in
     * resolveAddresses.
     */
    private data class DnsCacheEntry(
        val addresses: List<InetAddress>,
        val resolvedAt: Long,
        val isNegative: Boolean = false
    )

    /**
     * lastUsed is stamped when the socket is returned to the pool and is compared against
     * KEEP_ALIVE_TTL_MS on acquire.
     */
    private data class PooledSocket(
        val socket: Socket,
        val lastUsed: Long
    )

    /**
     * Reports the constant, not the port read back from the bound socket.
     */
    val localPort: Int get() = LOCAL_PORT

    /**
     * Update PAC patterns (call when PAC is fetched)
     */
    fun updatePacPatterns(newPatterns: List<Regex>) {
        // Tunnels that are already open keep the route they chose; only requests routed after this
        // assignment see the new list.
        this.domainPatterns = newPatterns
    }

    /**
     * Start the local HTTP proxy server
     * @return true if started successfully
     */
    fun start(): Boolean {
        // Calling start again while running returns true without rebinding.
        if (isRunning) return true

        // Any failure, such as the port already being bound, is logged and reported as false; the
        // callback is unregistered if it was registered.
        return try {
            // Initialize PAC patterns from manager
            this.domainPatterns = pacProxyManager.getDomainPatterns()
            Log.d(TAG, "Starting proxy with ${this.domainPatterns.size} PAC patterns")

            // Create server socket bound to localhost only
            serverSocket = ServerSocket().apply {
                // Set before bind, so a restart can bind the port while old connections on it are
                // still closing.
                reuseAddress = true
                // Binding to the loopback address keeps the proxy reachable only from the device
                // itself.
                bind(InetSocketAddress("127.0.0.1", LOCAL_PORT))
            }

            // The SupervisorJob keeps one failing client coroutine from cancelling the accept loop
            // or other clients.
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            // Must be true before the accept loop is launched, or the loop's while condition ends
            // it at once.
            isRunning = true
            registerNetworkCallback()

            // Start accepting connections in background
            scope?.launch {
                acceptConnections()
            }

            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start: ${e.message}")
            unregisterNetworkCallback()
            false
        }
    }

    /**
     * Stop the local HTTP proxy server
     */
    fun stop() {
        // isRunning is cleared first so the accept failure caused by closing the server socket is
        // not logged. resetConnections then closes outgoing sockets, which unblocks relays stuck
        // in reads.
        isRunning = false
        unregisterNetworkCallback()
        resetConnections()
        try {
            serverSocket?.close()
        } catch (e: Exception) {
            // Ignore
        }
        // Cancelling does not interrupt blocking socket reads; those end through the socket
        // closures above.
        scope?.cancel()
        scope = null
        serverSocket = null
    }

    /**
     * Accept incoming connections
     */
    private suspend fun acceptConnections() = withContext(Dispatchers.IO) {
        Log.d(TAG, "acceptConnections() started, listening on port $LOCAL_PORT")
        // An accept error does not end the loop while isRunning is true; once stop clears it, the
        // next failure ends the loop.
        while (isRunning) {
            try {
                val clientSocket = serverSocket?.accept()
                if (clientSocket != null) {
                    Log.d(TAG, "New connection from ${clientSocket.inetAddress}")
                    // The accepted client socket is passed to protect as well.
                    vpnService.protect(clientSocket)
                    // Handle each client in a separate coroutine
                    scope?.launch {
                        handleClient(clientSocket)
                    }
                } else {
                    // No server socket left to accept from
                    break
                }
            } catch (e: Exception) {
                if (isRunning) {
                    Log.e(TAG, "acceptConnections error: ${e.message}")
                }
                // Server socket closed or error
            }
        }
    }

    /**
     * Handle a single client connection
     */
    private suspend fun handleClient(clientSocket: Socket) = withContext(Dispatchers.IO) {
        try {
            // The same buffered input goes on to handleHttp, so body bytes already pulled into the
            // buffer while the headers were read are not lost.
            val input = BufferedInputStream(clientSocket.getInputStream())
            val output = BufferedOutputStream(clientSocket.getOutputStream())

            // Read the HTTP request line and headers
            val request = readHttpRequest(input)
            Log.d(TAG, "Request: ${request.method} ${request.host}:${request.port}")

            // The method is compared case-sensitively, so any other method, including a lowercase
            // connect, takes the forwarding path.
            if (request.method == "CONNECT") {
                // HTTPS: CONNECT tunneling
                handleConnect(clientSocket, request, output)
            } else {
                // HTTP: Forward request
                handleHttp(clientSocket, request, input, output)
            }
        } catch (e: Exception) {
            Log.e(TAG, "handleClient error: ${e.message}")
        } finally {
            // The client socket is closed once its single request is done, so each client
            // connection carries one request or one tunnel.
            try {
                clientSocket.close()
            } catch (_: Exception) { }
        }
    }

    /**
     * Handle CONNECT method for HTTPS tunneling
     */
    private suspend fun handleConnect(
        clientSocket: Socket,
        request: HttpRequest,
        output: OutputStream
    ) = withContext(Dispatchers.IO) {
        // Without a host the handler returns with no response, and handleClient's finally closes
        // the client.
        val host = request.host ?: return@withContext
        // A CONNECT target with no port, or a non-numeric one, defaults to 443.
        val port = request.port ?: 443

        // Skip localhost requests to prevent loops
        if (host.equals("localhost", ignoreCase = true) ||
            host.equals("127.0.0.1") ||
            host.startsWith("127.")) {
            // The 127. prefix covers the whole IPv4 loopback range, which already includes
            // 127.0.0.1.
            Log.d(TAG, "CONNECT: Blocking localhost request")
            output.write("HTTP/1.1 403 Forbidden\r\n\r\n".toByteArray())
            output.flush()
            return@withContext
        }

        val useProxy = PacParser.shouldProxy(host, domainPatterns)
        Log.d(TAG, "CONNECT $host:$port -> ${if (useProxy) "PROXY" else "DIRECT"}")

        // Try connecting with retry logic
        var remoteSocket: Socket? = null
        // Example: a proxied route gets attempts 0 and 1, with a 200 ms pause between them; a
        // direct route gets attempt 0 only.
        val maxRetries = if (useProxy) MAX_RETRIES else 1

        for (attempt in 0 until maxRetries) {
            remoteSocket = try {
                if (useProxy) connectViaProxy(host, port) else connectDirect(host, port)
            } catch (e: Exception) {
                remoteSocket?.let { closeSocket(it) }
                null
            }

            if (remoteSocket != null) {
                break
            }

            // Wait before retry with linear backoff
            if (attempt < maxRetries - 1) {
                // Linear backoff of (attempt + 1) times 200 ms. No pause follows the last attempt.
                // Thread.sleep blocks the IO thread for that time.
                Thread.sleep((attempt + 1) * PROXY_RETRY_DELAY_MS)
            }
        }

        if (remoteSocket == null) {
            Log.e(TAG, "CONNECT $host:$port FAILED - no connection")
            output.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".toByteArray())
            output.flush()
            return@withContext
        }
        // A stable non-null copy of the socket, so it can be used in the closures and in finally.
        val connectedSocket = remoteSocket
        try {
            Log.d(TAG, "CONNECT $host:$port SUCCESS - relaying")

            // Send 200 Connection Established to client
            output.write("HTTP/1.1 200 Connection Established\r\n\r\n".toByteArray())
            output.flush()

            // Relay data between client and remote
            val destIp = if (useProxy) host else connectedSocket.inetAddress?.hostAddress
            // Through the upstream proxy, the socket's address is the proxy's own, so the host
            // name is logged in its place.
            logConnection(host, destIp, port, "HTTPS")
            // Returns only after both relay directions have finished.
            relay(clientSocket, connectedSocket)
        } catch (e: Exception) {
            // Errors while writing the status line are ignored, because the client may already be
            // gone.
            try {
                output.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".toByteArray())
                output.flush()
            } catch (_: Exception) { }
        } finally {
            // Tunnel sockets are closed after use and never pooled.
            closeSocket(connectedSocket)
        }
    }

    /**
     * Handle regular HTTP request (GET, POST, etc.)
     */
    private suspend fun handleHttp(
        clientSocket: Socket,
        request: HttpRequest,
        input: InputStream,
        output: OutputStream
    ) = withContext(Dispatchers.IO) {
        val host = request.host ?: return@withContext
        // A Host header with no port, or a non-numeric one, defaults to 80.
        val port = request.port ?: 80

        val useProxy = PacParser.shouldProxy(host, domainPatterns)
        Log.d(TAG, "HTTP ${request.method} $host:$port -> ${if (useProxy) "PROXY" else "DIRECT"}")

        // Try connecting with retry logic
        var remoteSocket: Socket? = null
        val maxRetries = if (useProxy) MAX_RETRIES else 1

        for (attempt in 0 until maxRetries) {
            remoteSocket = try {
                // The proxied route returns a plain socket to the upstream proxy, and the rebuilt
                // request is written to it unchanged, keeping the URI exactly as the client sent
                // it.
                if (useProxy) connectViaProxyHttp(host, port) else acquireDirectConnection(host, port)
            } catch (e: Exception) {
                remoteSocket?.let { closeSocket(it) }
                null
            }

            if (remoteSocket != null) {
                break
            }

            // Wait before retry with linear backoff
            if (attempt < maxRetries - 1) {
                Thread.sleep((attempt + 1) * PROXY_RETRY_DELAY_MS)
            }
        }

        if (remoteSocket == null) {
            output.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".toByteArray())
            output.flush()
            return@withContext
        }
        val connectedSocket = remoteSocket
        try {
            // Pooled sockets may come from an earlier exchange, so the read timeout is set again
            // here; a silent remote makes copyStream stop once a read times out.
            connectedSocket.soTimeout = SO_TIMEOUT

            // Rebuild and forward the request
            val requestBytes = buildHttpRequest(request)
            // The headers are sent first; the body follows from the same client stream.
            connectedSocket.getOutputStream().write(requestBytes)
            connectedSocket.getOutputStream().flush()

            // Forward request body if present
            if (request.contentLength > 0) {
                // Example: with Content-Length 40000, copyStream reads 32768 bytes and then 7232,
                // and stops without waiting for the client to close.
                copyStream(input, connectedSocket.getOutputStream(), request.contentLength)
            }

            // Relay response back to client
            val destIp = connectedSocket.inetAddress?.hostAddress
            logConnection(host, destIp, port, request.method)
            // Copies until the remote closes or a read times out, which the connection: close
            // header added in buildHttpRequest invites.
            copyStream(connectedSocket.getInputStream(), output)
            // The socket has been read to its end, so it cannot carry another request and is
            // closed on release rather than pooled.
            connectedSocket.shutdownInput()
        } catch (e: Exception) {
            // Errors end the exchange; the socket is released below
        } finally {
            // After an exception, a direct socket whose shutdown flags are all clear is still open
            // and goes into the pool; proxied sockets are closed.
            if (useProxy) {
                closeSocket(connectedSocket)
            } else {
                releaseDirectConnection(host, port, connectedSocket)
            }
        }
    }

    /**
     * Connect through the external proxy (for HTTPS CONNECT)
     */
    private fun connectViaProxy(host: String, port: Int): Socket? {
        // Tracked before connecting, so resetConnections can close the socket while connect is
        // still blocking.
        val socket = Socket()
        trackSocket(socket)
        return try {
            // protect is called before connect, so traffic to the upstream proxy bypasses the VPN
            // interface.
            vpnService.protect(socket)
            socket.soTimeout = SO_TIMEOUT
            socket.tcpNoDelay = true

            // Connect to the ACTUAL proxy, not the destination!
            socket.connect(InetSocketAddress(externalProxyHost, externalProxyPort), CONNECT_TIMEOUT)

            // Send CONNECT request to the ACTUAL proxy
            val connectRequest = "CONNECT $host:$port HTTP/1.1\r\nHost: $host:$port\r\nProxy-Connection: Keep-Alive\r\nConnection: Keep-Alive\r\n\r\n"
            socket.getOutputStream().write(connectRequest.toByteArray())
            socket.getOutputStream().flush()

            // Read response
            val response = readLine(socket.getInputStream())
            // The check is a substring test on the whole status line from the upstream proxy; any
            // other reply closes the socket and returns null.
            if (response.contains("200")) {
                // Reads the proxy's response headers up to the blank line, so the next bytes on
                // the socket are tunnel data. readLine returns an empty string at end of stream,
                // which also ends this loop.
                while (readLine(socket.getInputStream()).isNotBlank()) {
                    // Read headers
                }
                socket
            } else {
                closeSocket(socket)
                null
            }
        } catch (e: Exception) {
            closeSocket(socket)
            null
        }
    }

    /**
     * Connect through external proxy for HTTP forwarding.
     */
    private fun connectViaProxyHttp(host: String, port: Int): Socket? {
        // No handshake is done here; handleHttp writes the client's request straight to the
        // upstream proxy.
        val socket = Socket()
        trackSocket(socket)
        return try {
            vpnService.protect(socket)
            socket.soTimeout = SO_TIMEOUT
            socket.tcpNoDelay = true
            socket.connect(InetSocketAddress(externalProxyHost, externalProxyPort), CONNECT_TIMEOUT)
            socket
        } catch (e: Exception) {
            closeSocket(socket)
            null
        }
    }

    /**
     * Reuse a pooled direct connection or connect directly to the destination (bypass proxy)
     */
    private fun acquireDirectConnection(host: String, port: Int): Socket? {
        val key = poolKey(host, port)
        val pool = connectionPool[key]
        val now = System.currentTimeMillis()

        // The pool is absent until a socket has been released for this key.
        if (pool != null) {
            // Holding the deque's lock keeps two requests from taking the same pooled socket.
            synchronized(pool) {
                while (pool.isNotEmpty()) {
                    val pooled = pool.removeFirst()
                    val socket = pooled.socket
                    // Example: a socket released at t=0 and acquired at t=130000 is 130000 ms
                    // idle, over the 120000 limit, so it is closed and the next one is tried.
                    if (now - pooled.lastUsed > KEEP_ALIVE_TTL_MS ||
                        !socket.isConnected ||
                        socket.isClosed ||
                        socket.isOutputShutdown ||
                        socket.isInputShutdown
                    ) {
                        closeSocket(socket)
                        continue
                    }
                    // The deque is read from the front, so the oldest usable socket is reused
                    // first.
                    return socket
                }
            }
        }

        // When nothing in the pool is usable, a fresh direct connection is made.
        return connectDirect(host, port)
    }

    private fun releaseDirectConnection(host: String, port: Int, socket: Socket) {
        // A socket with either direction shut down cannot carry another request, so it is closed
        // instead of pooled.
        if (socket.isClosed || !socket.isConnected || socket.isOutputShutdown || socket.isInputShutdown) {
            closeSocket(socket)
            return
        }
        val key = poolKey(host, port)
        // The deque for a key is created the first time a socket for that key is released.
        val pool = connectionPool.getOrPut(key) { ArrayDeque() }
        val pooled = PooledSocket(socket, System.currentTimeMillis())
        synchronized(pool) {
            // Example: releasing a ninth socket to a full pool of eight closes the oldest and
            // appends the new one at the back.
            if (pool.size >= MAX_POOL_SIZE) {
                val evicted = pool.removeFirst()
                closeSocket(evicted.socket)
            }
            pool.addLast(pooled)
        }
    }

    private fun connectDirect(host: String, port: Int): Socket? {
        // An empty list means the name failed to resolve or resolved only to wildcard or loopback
        // addresses, so null is returned at once.
        val addresses = resolveAddresses(host)
        if (addresses.isEmpty()) {
            return null
        }
        // Addresses are tried in the shuffled order from resolveAddresses; the first successful
        // connect wins.
        for (address in addresses) {
            val socket = Socket()
            trackSocket(socket)
            try {
                vpnService.protect(socket)
                socket.soTimeout = SO_TIMEOUT
                socket.tcpNoDelay = true
                // Ranks latency above connection time and bandwidth as a hint to the socket
                // implementation.
                socket.setPerformancePreferences(0, 1, 0)
                socket.keepAlive = true

                socket.connect(InetSocketAddress(address, port), DIRECT_CONNECT_TIMEOUT)
                return socket
            } catch (e: Exception) {
                closeSocket(socket)
                // The pause also follows a failure on the last address when there are several.
                if (addresses.size > 1) {
                    Thread.sleep(DIRECT_RETRY_DELAY_MS)
                }
            }
        }
        // Once every address has failed, the cache entry is dropped so the next request resolves
        // the name again.
        dnsCache.remove(host)
        return null
    }

    private fun resolveAddresses(host: String): List<InetAddress> {
        val now = System.currentTimeMillis()
        val cached = dnsCache[host]
        if (cached != null) {
            // Example: a negative entry made at t=0 is still served at t=29999 and expires at
            // t=30000; a positive one lasts until t=300000.
            val ttl = if (cached.isNegative) DNS_NEGATIVE_CACHE_TTL_MS else DNS_CACHE_TTL_MS
            if (now - cached.resolvedAt < ttl) {
                return cached.addresses
            }
        }

        return try {
            // Wildcard and loopback results are dropped, so a name that points only at the device
            // itself becomes a negative entry. Shuffling spreads connections over the remaining
            // addresses.
            val resolved = InetAddress.getAllByName(host)
                .filterNot { it.isAnyLocalAddress || it.isLoopbackAddress }
                .shuffled()
            if (resolved.isNotEmpty()) {
                dnsCache[host] = DnsCacheEntry(resolved, now, isNegative = false)
            } else {
                dnsCache[host] = DnsCacheEntry(emptyList(), now, isNegative = true)
            }
            resolved
        } catch (e: Exception) {
            // Any lookup failure is cached as a negative entry as well.
            dnsCache[host] = DnsCacheEntry(emptyList(), now, isNegative = true)
            emptyList()
        }
    }

    /**
     * Used for connectionPool keys only.
     */
    private fun poolKey(host: String, port: Int): String = "$host:$port"

    private fun trackSocket(socket: Socket) {
        trackedSockets.add(socket)
    }

    /**
     * The socket leaves the tracked set even when close throws.
     */
    private fun closeSocket(socket: Socket) {
        try {
            socket.close()
        } catch (_: Exception) { }
        trackedSockets.remove(socket)
    }

    /**
     * Runs on stop and from network callbacks. It clears DNS results and closes pooled sockets,
     * then closes the tracked sockets that are in use.
     */
    private fun resetConnections() {
        dnsCache.clear()
        for (pool in connectionPool.values) {
            synchronized(pool) {
                for (pooled in pool) {
                    closeSocket(pooled.socket)
                }
                pool.clear()
            }
        }
        // The set is backed by ConcurrentHashMap, so closeSocket can remove entries during this
        // iteration without a ConcurrentModificationException.
        for (socket in trackedSockets) {
            closeSocket(socket)
        }
        trackedSockets.clear()
    }

    /**
     * Guard against registering twice.
     */
    private fun registerNetworkCallback() {
        if (networkCallback != null) return
        val manager = vpnService.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        // Both a newly available and a lost default network drop cached addresses and open sockets
        // tied to the previous network. onAvailable also fires soon after registration when a
        // default network exists, so start is followed by one reset.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                resetConnections()
            }

            override fun onLost(network: Network) {
                resetConnections()
            }
        }
        // If registration fails, the proxy still runs, just without resets on network changes.
        val registered = try {
            manager.registerDefaultNetworkCallback(callback)
            true
        } catch (_: Exception) {
            false
        }
        if (registered) {
            connectivityManager = manager
            networkCallback = callback
        }
    }

    private fun unregisterNetworkCallback() {
        // Does nothing when no callback was registered.
        val manager = connectivityManager ?: return
        val callback = networkCallback ?: return
        try {
            manager.unregisterNetworkCallback(callback)
        } catch (_: Exception) {
        }
        networkCallback = null
        connectivityManager = null
    }

    /**
     * Bidirectional relay between two sockets
     */
    private suspend fun relay(socket1: Socket, socket2: Socket) = coroutineScope {
        // Copies client to remote. It ends when the client closes, when a read fails, or when
        // resetConnections closes the remote socket.
        val job1 = launch {
            copyStream(socket1.getInputStream(), socket2.getOutputStream())
        }
        val job2 = launch {
            // Copies remote to client; when this direction ends, the client's output is shut down
            // as well.
            copyStream(socket2.getInputStream(), socket1.getOutputStream())
            // The end of the remote side is passed on, as the client socket has no read timeout.
            try { socket1.shutdownOutput() } catch (_: Exception) { }
        }
        // Both directions must finish before relay returns and the callers close the sockets.
        joinAll(job1, job2)
    }

    /**
     * Copy data from input to output stream, at most maxBytes when maxBytes > 0
     */
    private fun copyStream(input: InputStream, output: OutputStream, maxBytes: Int = -1) {
        // A new buffer is made for each call, so the concurrent relay directions share no buffer.
        val buffer = ByteArray(BUFFER_SIZE)
        var remaining = maxBytes

        try {
            while (true) {
                // A positive remaining caps the read: with 5000 remaining, at most 5000 bytes are
                // read, not 32768. Zero or a negative value means copy to end of stream.
                val toRead = if (remaining > 0) minOf(BUFFER_SIZE, remaining) else BUFFER_SIZE
                val bytesRead = input.read(buffer, 0, toRead)
                if (bytesRead == -1) {
                    break
                }

                output.write(buffer, 0, bytesRead)
                // Flushed per chunk so tunnel data is not held back in a BufferedOutputStream.
                output.flush()

                // Only a bounded copy counts down; an unbounded one runs until end of stream or an
                // exception.
                if (remaining > 0) {
                    remaining -= bytesRead
                    if (remaining <= 0) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            // Connection closed or error
        }
    }

    /**
     * Parsed HTTP request
     */
    internal data class HttpRequest(
        val method: String,
        val uri: String,
        val version: String,
        val headers: Map<String, String>,
        val host: String?,
        val port: Int?,
        val contentLength: Int
    )

    /**
     * Read and parse HTTP request from input stream
     */
    private fun readHttpRequest(input: InputStream): HttpRequest {
        /**
         * At end of stream readLine returns an empty string, which splits into one part and is
         * rejected as invalid.
         */
        val firstLine = readLine(input)
        /**
         * The split is on single spaces, and parts after the third are ignored.
         */
        val parts = firstLine.split(" ")
        if (parts.size < 3) {
            throw IOException("Invalid HTTP request: $firstLine")
        }

        val method = parts[0]
        val uri = parts[1]
        val version = parts[2]

        val headers = mutableMapOf<String, String>()
        var line: String
        /**
         * Headers are read up to a blank line or end of stream. Keys are lowercased, so a repeated
         * header keeps its last value.
         */
        while (readLine(input).also { line = it }.isNotBlank()) {
            val colonIndex = line.indexOf(":")
            // Lines with no colon, or with a colon in first position, are skipped.
            if (colonIndex > 0) {
                val key = line.substring(0, colonIndex).trim()
                val value = line.substring(colonIndex + 1).trim()
                headers[key.lowercase()] = value
            }
        }

        // Extract host and port
        var host: String? = null
        var port: Int? = null

        if (method == "CONNECT") {
            // CONNECT host:port
            val hostPort = uri.split(":")
            host = hostPort[0]
            port = hostPort.getOrNull(1)?.toIntOrNull()
        } else {
            // Extract from Host header
            val hostHeader = headers["host"]
            if (hostHeader != null) {
                val hostPort = hostHeader.split(":")
                host = hostPort[0]
                port = hostPort.getOrNull(1)?.toIntOrNull()
            }
        }

        /**
         * A missing or non-numeric Content-Length counts as 0, so no body is forwarded.
         */
        val contentLength = headers["content-length"]?.toIntOrNull() ?: 0

        return HttpRequest(method, uri, version, headers, host, port, contentLength)
    }

    /**
     * Record a connection in the network log repository, if any
     */
    private fun logConnection(host: String, ip: String?, port: Int, protocol: String) {
        // Does nothing when no repository was supplied.
        networkLogRepository?.recordProxyEvent(host, ip, port, protocol)
    }

    /**
     * Build HTTP request bytes from parsed request
     */
    private fun buildHttpRequest(request: HttpRequest): ByteArray {
        val sb = StringBuilder()
        // The request line is rebuilt from the parsed method, URI and version.
        sb.append("${request.method} ${request.uri} ${request.version}\r\n")

        // The response is copied until the remote closes, so each exchange asks it to close.
        for ((key, value) in request.headers + ("connection" to "close")) {
            // Keys are written in lowercase. Because the map plus the added pair replaces any
            // client-sent connection value, that header appears once, set to close.
            sb.append("$key: $value\r\n")
        }

        // The blank line ends the header block; any body is sent separately by handleHttp.
        sb.append("\r\n")
        // readLine kept each byte as one char, so Latin-1 gives back the same bytes.
        return sb.toString().toByteArray(StandardCharsets.ISO_8859_1)
    }

    /**
     * Read a line from input stream
     */
    private fun readLine(input: InputStream): String {
        // Reads one byte at a time and turns each byte into one char, with no charset decoding.
        val sb = StringBuilder()
        var prev = 0
        while (true) {
            val c = input.read()
            if (c == -1) break
            // Only CRLF ends a line; a bare LF stays in the text. Example: the bytes "Host: a\r\n"
            // give "Host: a". At end of stream, whatever was read so far is returned.
            if (c == '\n'.code && prev == '\r'.code) {
                // prev was CR, so the last appended char is that CR.
                sb.setLength(sb.length - 1)  // Remove trailing \r
                break
            }
            sb.append(c.toChar())
            prev = c
        }
        return sb.toString()
    }
}
