package app.assets;

/** Empty base class of Defaults. */
public class BaseComponent {
}
