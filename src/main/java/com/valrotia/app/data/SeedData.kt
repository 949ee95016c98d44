/*
 * Holds the built-in exercise catalogue as one read-only list of SeedExercise values. Each value
 * pairs a Portuguese display name with a muscle-group label and an imageKey. The list is built
 * once, when the SeedData object is first accessed, and every caller then reads that same
 * instance. Entries carry no id, so any code that stores them has to assign its own. The order in
 * which entries are declared, grouped by muscle group, is the only ordering the data itself gives.
 */
package com.valrotia.app.data

/** Catálogo padrão de exercícios. */
object SeedData {

    /**
     * listOf returns a read-only List, so callers cannot add or remove entries through this
     * reference. The 75 entries come in runs by label: Peito 10, Costas 10, Ombros 8, Bíceps 6,
     * Tríceps 6, Antebraço 2, Quadríceps 8, Posterior 5, Glúteos 5, Panturrilha 3, Abdômen 6 and
     * Cardio 6. Labels are plain strings, not an enum, so filtering or grouping by them depends on
     * exact spelling, accents and case. The forearm label is the singular "Antebraço", not the
     * plural used in its heading comment. No two entries share a name.
     */
    val exercises: List<SeedExercise> = listOf(
        // PEITO
        SeedExercise("Supino reto com barra", "Peito", "Barbell_Bench_Press_-_Medium_Grip"),
        SeedExercise("Supino reto com halteres", "Peito", "Dumbbell_Bench_Press"),
        SeedExercise("Supino inclinado com barra", "Peito", "Barbell_Incline_Bench_Press_-_Medium_Grip"),
        SeedExercise("Supino inclinado com halteres", "Peito", "Incline_Dumbbell_Press"),
        SeedExercise("Supino declinado", "Peito", "Decline_Barbell_Bench_Press"),
        SeedExercise("Crucifixo com halteres", "Peito", "Dumbbell_Flyes"),
        SeedExercise("Crucifixo na máquina (peck deck)", "Peito", "Butterfly"),
        SeedExercise("Crossover na polia", "Peito", "Cable_Crossover"),
        SeedExercise("Flexão de braço", "Peito", "Pushups"),
        SeedExercise("Paralelas (mergulho)", "Peito", "Dips_-_Chest_Version"),

        // COSTAS
        SeedExercise("Barra fixa", "Costas", "Pullups"),
        SeedExercise("Puxada frontal", "Costas", "Wide-Grip_Lat_Pulldown"),
        SeedExercise("Puxada com triângulo", "Costas", "Close-Grip_Front_Lat_Pulldown"),
        SeedExercise("Remada curvada com barra", "Costas", "Bent_Over_Barbell_Row"),
        SeedExercise("Remada unilateral com halter", "Costas", "One-Arm_Dumbbell_Row"),
        SeedExercise("Remada baixa (cabo)", "Costas", "Seated_Cable_Rows"),
        SeedExercise("Remada cavalinho", "Costas", "T-Bar_Row_with_Handle"),
        SeedExercise("Pulldown com corda", "Costas", "Straight-Arm_Pulldown"),
        SeedExercise("Levantamento terra", "Costas", "Barbell_Deadlift"),
        SeedExercise("Hiperextensão lombar", "Costas", "Hyperextensions_Back_Extensions"),

        // OMBROS
        SeedExercise("Desenvolvimento com barra", "Ombros", "Standing_Military_Press"),
        SeedExercise("Desenvolvimento com halteres", "Ombros", "Seated_Dumbbell_Press"),
        SeedExercise("Elevação lateral", "Ombros", "Side_Lateral_Raise"),
        SeedExercise("Elevação frontal", "Ombros", "Front_Dumbbell_Raise"),
        SeedExercise("Crucifixo inverso", "Ombros", "Reverse_Flyes"),
        SeedExercise("Face pull", "Ombros", "Face_Pull"),
        SeedExercise("Encolhimento com halteres", "Ombros", "Dumbbell_Shrug"),
        SeedExercise("Remada alta", "Ombros", "Upright_Barbell_Row"),

        // BÍCEPS
        SeedExercise("Rosca direta com barra", "Bíceps", "Barbell_Curl"),
        SeedExercise("Rosca alternada com halteres", "Bíceps", "Dumbbell_Alternate_Bicep_Curl"),
        SeedExercise("Rosca martelo", "Bíceps", "Hammer_Curls"),
        SeedExercise("Rosca Scott", "Bíceps", "Preacher_Curl"),
        SeedExercise("Rosca concentrada", "Bíceps", "Concentration_Curls"),
        SeedExercise("Rosca na polia", "Bíceps", "Standing_Biceps_Cable_Curl"),

        // TRÍCEPS
        SeedExercise("Tríceps na polia (barra)", "Tríceps", "Triceps_Pushdown"),
        SeedExercise("Tríceps corda", "Tríceps", "Triceps_Pushdown_-_Rope_Attachment"),
        SeedExercise("Tríceps testa", "Tríceps", "EZ-Bar_Skullcrusher"),
        SeedExercise("Tríceps francês", "Tríceps", "Standing_Dumbbell_Triceps_Extension"),
        SeedExercise("Tríceps banco", "Tríceps", "Bench_Dips"),
        SeedExercise("Supino fechado", "Tríceps", "Close-Grip_Barbell_Bench_Press"),

        // ANTEBRAÇOS
        SeedExercise("Rosca de punho", "Antebraço", "Palms-Up_Barbell_Wrist_Curl_Over_A_Bench"),
        SeedExercise("Rosca inversa", "Antebraço", "Reverse_Barbell_Curl"),

        // QUADRÍCEPS
        SeedExercise("Agachamento livre", "Quadríceps", "Barbell_Squat"),
        SeedExercise("Agachamento no Smith", "Quadríceps", "Smith_Machine_Squat"),
        SeedExercise("Agachamento búlgaro", "Quadríceps", "Split_Squat_with_Dumbbells"),
        SeedExercise("Leg press 45°", "Quadríceps", "Leg_Press"),
        SeedExercise("Cadeira extensora", "Quadríceps", "Leg_Extensions"),
        SeedExercise("Hack machine", "Quadríceps", "Hack_Squat"),
        SeedExercise("Afundo (avanço)", "Quadríceps", "Dumbbell_Lunges"),
        SeedExercise("Agachamento goblet", "Quadríceps", "Goblet_Squat"),

        // POSTERIOR
        SeedExercise("Mesa flexora", "Posterior", "Lying_Leg_Curls"),
        SeedExercise("Cadeira flexora", "Posterior", "Seated_Leg_Curl"),
        SeedExercise("Stiff", "Posterior", "Stiff-Legged_Barbell_Deadlift"),
        SeedExercise("Levantamento terra romeno", "Posterior", "Romanian_Deadlift"),
        SeedExercise("Good morning", "Posterior", "Good_Morning"),

        // GLÚTEOS
        SeedExercise("Elevação pélvica (hip thrust)", "Glúteos", "Barbell_Hip_Thrust"),
        SeedExercise("Glúteo na polia (coice)", "Glúteos", "One-Legged_Cable_Kickback"),
        SeedExercise("Cadeira abdutora", "Glúteos", "Thigh_Abductor"),
        SeedExercise("Cadeira adutora", "Glúteos", "Thigh_Adductor"),
        SeedExercise("Ponte de glúteo", "Glúteos", "Butt_Lift_Bridge"),

        // PANTURRILHA
        SeedExercise("Panturrilha em pé", "Panturrilha", "Standing_Calf_Raises"),
        SeedExercise("Panturrilha sentado", "Panturrilha", "Seated_Calf_Raise"),
        SeedExercise("Panturrilha no leg press", "Panturrilha", "Calf_Press_On_The_Leg_Press_Machine"),

        // ABDÔMEN
        SeedExercise("Abdominal supra", "Abdômen", "Crunches"),
        SeedExercise("Abdominal infra", "Abdômen", "Reverse_Crunch"),
        SeedExercise("Prancha", "Abdômen", "Plank"),
        SeedExercise("Abdominal na polia", "Abdômen", "Cable_Crunch"),
        SeedExercise("Elevação de pernas", "Abdômen", "Flat_Bench_Lying_Leg_Raise"),
        SeedExercise("Abdominal oblíquo", "Abdômen", "Oblique_Crunches_-_On_The_Floor"),

        // CARDIO
        SeedExercise("Esteira", "Cardio", "Jogging_Treadmill"),
        SeedExercise("Bicicleta ergométrica", "Cardio", "Bicycling_Stationary"),
        SeedExercise("Elíptico", "Cardio", "Elliptical_Trainer"),
        SeedExercise("Escada", "Cardio", "Stairmaster"),
        SeedExercise("Remo ergômetro", "Cardio", "Rowing_Stationary"),
        SeedExercise("Pular corda", "Cardio", "Rope_Jumping")
    )
}
