package club.daltelio.ui.home
