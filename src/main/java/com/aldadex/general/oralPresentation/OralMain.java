package com.aldadex.general.oralPresentation;

import com.aldadex.general.abstractView.slide.AbstractSlideView;

/**
 * The page of a BLOCK (extra "pdf"): the same session page, which lists the block's inner
 * presentations.
 */
public class OralMain extends AbstractSlideView {
}
