package com.prisator.api.model;

/**
 * Reply of feed/image: the rendered route map, with the same keys (AcpectRatio, Url) as Image.
 */
public class RenderedImage extends Image {
}
