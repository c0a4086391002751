package ch.talterio.jastine.mask.description;

/**
 * One block of a mask page description (header, element list, button list, table); the mask
 * component factory picks the layout for it.
 */
public interface JstIMaskElement extends ch.talterio.jastine.page.model.Sized {
}
