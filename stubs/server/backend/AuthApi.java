// Part of the stand-in back end (see StandInServer): the auth methods.
package backend;

class AuthApi {

    static void register(StandInServer server) {
    }
}
