package app.event;

import app.util.ResultValue;

/** A result handed on to a listener. */
public class ResultEvent {
    public final ResultValue result;

    public ResultEvent(ResultValue result) {
        this.result = result;
    }
}
