/*
 * Shared by the remote-desktop stand-ins ngs.c (the engine, which also plays the remote side) and
 * nvceim.c (the client's EIM channel plugin). Both speak over virtual channel 10 in the same
 * packet shape: four little-endian 16-bit fields (ret, type, sub type, task id), a little-endian
 * 32-bit payload length, then the payload. The Java side (EIMVChannel) reads the first four fields
 * and skips the length.
 */
#ifndef NGS_STUB_H
#define NGS_STUB_H

/* The virtual channel of EIM (RdpConn.onChannelConnected type 10). */
#define EIM_CHANNEL 10
#define EIM_HEADER_SIZE 12

/* Remote side -> client (the message types EIMVChannel.onMessage handles). */
#define EIM_MSG_INIT 1          /* the remote EIM service is ready: the client answers with create */
#define EIM_MSG_OPEN 3          /* payload: save type, 0 = album, 1 = camera */
#define EIM_MSG_TRANS_CANCEL 4  /* a cancel was taken */
#define EIM_MSG_CHECK_ACK 6     /* payload: 0 = not on the remote side yet, 1 = already there */
#define EIM_MSG_TRANS_END 9     /* the remote side has the whole file */
#define EIM_MSG_TRANS_FAILED 10
#define EIM_MSG_PROGRESS 15     /* payload: percent */

/* Client -> remote side (sent by nvceim.c through RdpConn.sendVCPacket). */
#define EIM_REQ_CREATE 2        /* payload: client type text, e.g. "Android" */
#define EIM_REQ_CHECK 5         /* payload: file size (32-bit LE), then the file name */
#define EIM_REQ_DATA 7          /* payload: the next part of the file */
#define EIM_REQ_DATA_END 8      /* no payload: the whole file was sent */
#define EIM_REQ_CANCEL 11       /* no payload */

#endif
