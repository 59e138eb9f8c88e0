package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferListener (not served by Maven
 * Central): told how a file transfer goes.
 */
public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
