package com.belretra.ietp;

import java.io.IOException;
import java.net.Socket;

/**
 * IetpClient attached to TCP socket internally.
 * @see IetpClient
 * @see java.net.Socket
 */
public class IetpSocketClient extends IetpClient {

    private Socket socket;

    /**
     * Constructor.
     *
     * @param socket connected socket.
     * @param info ietp client information.
     * @exception IOException thrown when can't got streams from socket. 
     */
    public IetpSocketClient(Socket socket, IetpClientInfo info) throws IOException {
        super(socket.getInputStream(), socket.getOutputStream(), info);
        this.socket = socket;
    }

    protected void closeStreams() {
        // close socket on parent's request.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            socket = null;
        }
    }

    /**
     * Set socket to communicate to existing server.
     * @param newSocket new socket (must be connected).
     * @throws IOException thrown when the initialization of new IO streams from the specified socket fails.
     */
    public void setSocket(Socket newSocket) throws IOException {
        // close and set stream.
        closeStreams();
        attachStreams(new StreamPair(newSocket.getInputStream(), newSocket.getOutputStream()));
        // remember new socket to close when necessary.
        socket = newSocket;
    }
}
