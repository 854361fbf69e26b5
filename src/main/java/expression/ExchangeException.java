package expression;

/**
 * Thrown when a conversion expression cannot be evaluated.
 */
public class ExchangeException extends Exception {

    /**
     * This is a checked exception, so every caller of evaluate must catch or declare it.
     */
    public ExchangeException(String message) {
        super(message);
    }
}
