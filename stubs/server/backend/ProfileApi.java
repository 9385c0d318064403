// Part of the stand-in back end (see StandInServer): the profile, bank cards, withdrawals and messages.
package backend;

class ProfileApi {

    static void register(StandInServer server) {
    }
}
