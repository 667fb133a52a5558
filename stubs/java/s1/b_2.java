// Stand-in for the stream extractor's video details (package s1, not served here): VideoHelper
// only receives it in the completion callback and reads nothing from it.
package s1;

public class b_2 {
}
