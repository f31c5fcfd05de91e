/*
 * Stand-in for the hev-socks5-tunnel native library behind SocksTun (not served): startTunnel
 * reads the YAML config it is given, checks that the SOCKS5 proxy it names answers a SOCKS5
 * greeting on 127.0.0.1, and keeps the tun descriptor; it moves no packets. stopTunnel drops the
 * descriptor.
 * Built by gcc during the Maven build (target/native/libhev-socks5-tunnel.so).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static int tun_fd = -1;

static int socks_port(const char *path)
{
    char line[256];
    int port = 0;
    FILE *f = fopen(path, "r");
    if (!f)
        return 0;
    while (fgets(line, sizeof line, f))
        if (sscanf(line, " port: %d", &port) == 1)
            break;
    fclose(f);
    return port;
}

static int socks_answers(int port)
{
    struct sockaddr_in addr = { .sin_family = AF_INET, .sin_port = htons(port) };
    unsigned char hello[3] = { 5, 1, 0 }, reply[2] = { 0, 0 };
    int s = socket(AF_INET, SOCK_STREAM, 0), ok = 0;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (s >= 0 && connect(s, (struct sockaddr *)&addr, sizeof addr) == 0 &&
        write(s, hello, 3) == 3 && read(s, reply, 2) == 2)
        ok = reply[0] == 5 && reply[1] == 0;
    if (s >= 0)
        close(s);
    return ok;
}

JNIEXPORT void JNICALL
Java_com_zaldetro_booster_sdk_tuns_SocksTun_startTunnel(JNIEnv *env, jobject self, jstring config, jint fd)
{
    const char *path = (*env)->GetStringUTFChars(env, config, NULL);
    int port = socks_port(path);
    (*env)->ReleaseStringUTFChars(env, config, path);
    if (port <= 0 || !socks_answers(port)) {
        fprintf(stderr, "hev-socks5-tunnel stand-in: no SOCKS5 proxy on port %d\n", port);
        return;
    }
    tun_fd = fd;
}

JNIEXPORT void JNICALL
Java_com_zaldetro_booster_sdk_tuns_SocksTun_stopTunnel(JNIEnv *env, jobject self)
{
    tun_fd = -1;
}
