package p.haeg.ads;

/**
 * The answer of a report or event endpoint, parsed from its JSON body. The server answers with an
 * empty object, so nothing is read from it.
 */
public class ApiResponse {

    /**
     * Prints no fields, since the class holds none.
     */
    @Override
    public String toString() {
        return "ApiResponse{}";
    }
}
