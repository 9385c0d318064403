// Part of the stand-in back end (see StandInServer): loans, repayments and payments.
package backend;

class LoanApi {

    static void register(StandInServer server) {
    }
}
