package service;

/** Stand-in for a library's API descriptor, typed by its options, for the stray api/ApiKey. */
public class ServiceApi<O extends ServiceApi.Options> {
    /** The options an API is created with. */
    public interface Options {
    }
}
