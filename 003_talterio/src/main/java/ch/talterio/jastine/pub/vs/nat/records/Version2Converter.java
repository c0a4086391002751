package ch.talterio.jastine.pub.vs.nat.records;

/**
 * Converter of tax files of file format version 2.0.0, registered with the MigrationRegistry at start (Start); nothing reads the registry yet (files are read by RecordController).
 */
public class Version2Converter {
}
