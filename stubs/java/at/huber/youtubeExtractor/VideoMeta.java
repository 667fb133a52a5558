// Stand-in for the YouTube extractor's video details (android-youtubeExtractor, not served here):
// VideoHelper only receives it in the completion callback and reads nothing from it.
package at.huber.youtubeExtractor;

public class VideoMeta {
}
