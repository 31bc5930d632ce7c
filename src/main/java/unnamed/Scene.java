package unnamed;

/**
 * The owner of an Animation: it hands out the sprite set that a frame part names.
 */
public interface Scene
{
    Sprite getImageSet(int group, int set);
}
