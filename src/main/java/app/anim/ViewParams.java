package app.anim;

/**
 * Parameter set handed to a layer when it is initialized
 */
public class ViewParams
{
}
