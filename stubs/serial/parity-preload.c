/*
 * Stand-in for a serial driver that accepts parity, for a pseudo-terminal pair (socat) that stands
 * in for the serial cable: this machine's kernel refuses PARENB on a pseudo-terminal with EINVAL.
 * Loaded with LD_PRELOAD, it wraps tcsetattr and tcgetattr: when tcsetattr fails with EINVAL and
 * the settings ask for parity, it sets the line without parity bits and remembers the parity of
 * the file descriptor, which tcgetattr then reports back. Built by
 *     cc -shared -fPIC -o target/parity-preload.so stubs/serial/parity-preload.c -ldl
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <termios.h>

#define PARITY (PARENB | PARODD)
#define FDS 4096

static tcflag_t parity[FDS];

int tcsetattr(int fd, int actions, const struct termios *settings)
{
    static int (*real)(int, int, const struct termios *);
    if (!real)
        real = (int (*)(int, int, const struct termios *)) dlsym(RTLD_NEXT, "tcsetattr");
    int result = real(fd, actions, settings);
    if (fd < 0 || fd >= FDS)
        return result;
    parity[fd] = 0;
    if (result != 0 && errno == EINVAL && (settings->c_cflag & PARENB)) {
        struct termios without = *settings;
        without.c_cflag &= ~PARITY;
        result = real(fd, actions, &without);
        if (result == 0)
            parity[fd] = settings->c_cflag & PARITY;
    }
    return result;
}

int tcgetattr(int fd, struct termios *settings)
{
    static int (*real)(int, struct termios *);
    if (!real)
        real = (int (*)(int, struct termios *)) dlsym(RTLD_NEXT, "tcgetattr");
    int result = real(fd, settings);
    if (result == 0 && fd >= 0 && fd < FDS)
        settings->c_cflag |= parity[fd];
    return result;
}
