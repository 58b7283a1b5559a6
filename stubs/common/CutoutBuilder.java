// Stand-in for the maker's AI cutout library: describes a cutout request (here: the name of the app's
// callback that gets the result).
package common;

public class CutoutBuilder {
    private String callbackName;

    public CutoutBuilder setCallbackName(String callbackName) {
        this.callbackName = callbackName;
        return this;
    }

    public String getCallbackName() {
        return callbackName;
    }
}
