package com.smarthome.aoogee.app.utils.sectioned;

/**
 * Maps between adapter-wide positions and positions inside one section, including its header and
 * footer.
 */
interface SectionPositionIdentifier {
    /**
     * Returns the position of the Header
     *
     * @return Header position
     */
    int getHeaderPosition();

    /**
     * Returns the position of the Footer
     *
     * @return Footer position
     */
    int getFooterPosition();

    /**
     * Returns the section position
     *
     * @return sectionPosition
     */
    int getSectionPosition();

    /**
     * Returns the position inside the Section
     *
     * @param position position
     * @return position in Section
     */
    int getPositionInSection(final int position);

    /**
     * Returns position in adapter
     *
     * @param position position
     * @return position in adapter
     */
    int getPositionInAdapter(final int position);

}
