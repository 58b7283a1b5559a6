package model

/**
 * An entry of the media grid: a MediaItem, or a cell that is not a photo or video.
 */
interface GalleryItem
