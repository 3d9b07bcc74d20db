package unnamed;

/** The continuation handed to a suspendable call as its last argument. */
public interface ResumeHandle {
    Object getContext();

    /** Resumes with a value, or with a Throwable meaning failure. */
    void resumeWith(Object result);
}
