package fenririo.adrama.model;

/**
 * What every asynchronous call reports through: run is called once with the result.
 */
public interface Callback<T> {
    void run(T result);
}
