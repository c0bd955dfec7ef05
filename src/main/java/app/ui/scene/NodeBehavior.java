package app.ui.scene;

/**
 * Listener contract for scene node events.
 */
public interface NodeBehavior
{
    /**
     * Key activation calls onBegin and then onApply. A scroll calls onStep and then onApply.
     */
    void onBegin();
    
    void onApply(UiNode node);
    
    void onStep();
    
    void onDetach(UiNode node);
}
