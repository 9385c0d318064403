// Part of the stand-in back end (see StandInServer): the public GET methods that answer from the
// shipped catalogue (stubs/server/catalogue.json).
package backend;

class CatalogueApi {

    static void register(StandInServer server) {
        String[][] answers = {
                {"app/config", "config"},
                {"app/version", "version"},
                {"loan/banners", "banners"},
                {"loan/ticker", "ticker"},
                {"loan/products", "products"},
                {"discover/products", "otherProducts"},
        };
        for (final String[] answer : answers) {
            server.on(answer[0], call -> call.store.catalogue.get(answer[1]));
        }
    }
}
